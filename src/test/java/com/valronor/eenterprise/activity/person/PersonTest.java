/*
 * Tests the profile screens for logged-in user 1: editing profile fields with an SMS code,
 * uploading a business licence picture picked through PictureSelector, and changing the password
 * by old password or by phone code. AccountTest's type fills a field, and clickFor presses a
 * button given the toast text the test expects. The backend's user record is read afterwards to
 * check what was stored. uploadScreen presses the upload button and returns the
 * PictureUploadActivity intent that it started.
 */
package com.valronor.eenterprise.activity.person;

import static com.valronor.eenterprise.activity.AccountTest.clickFor;
import static com.valronor.eenterprise.activity.AccountTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.valronor.eenterprise.AppTestBase;
import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.picture.PictureUploadActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import stubs.server.Backend;

public class PersonTest extends AppTestBase {

    private static String text(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    /** 资料页的“上传”按钮打开的页面 */
    private static Intent uploadScreen(Activity a) {
        a.findViewById(R.id.btUpload).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(PictureUploadActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void editsTheProfileWithThePhoneCode() throws Exception {
        logIn("1", "1", "0");
        EditPersonActivity a = Robolectric.buildActivity(EditPersonActivity.class).setup().get();
        // The account field fills in from the profile reply, so waiting for it marks the load as
        // done.
        waitFor(() -> text(a, R.id.edit_account).equals("admin"));
        assertEquals("王经理", text(a, R.id.edit_name));
        assertEquals("13800000001", text(a, R.id.edit_phone));

        type(a, R.id.edit_name, "王总");
        type(a, R.id.edit_company_name, "华东广告有限公司");
        clickFor(a, R.id.bt_code, "验证码已发送，请注意查收");
        // The code is read from the backend after it is sent, so the test knows the real value.
        String code = backend.smsCode("13800000001");
        // A wrong code is made by picking whichever of 0000 and 1111 differs from the real one.
        type(a, R.id.edit_code, code.equals("0000") ? "1111" : "0000");
        clickFor(a, R.id.btModify, "验证码错误");
        type(a, R.id.edit_code, code);
        clickFor(a, R.id.btModify, "修改成功");
        // The stored record uses the backend's field names username and companyname.
        JSONObject user = backend.user("1");
        assertEquals("王总", user.getString("username"));
        assertEquals("华东广告有限公司", user.getString("companyname"));
    }

    @Test
    public void uploadsThePickedLicencePicture() throws Exception {
        logIn("1", "1", "0");
        ActivityController<EditPersonActivity> person = Robolectric.buildActivity(EditPersonActivity.class).setup();
        waitFor(() -> text(person.get(), R.id.edit_account).equals("admin"));
        Intent intent = uploadScreen(person.get());
        // The upload screen receives the URL of the current licence picture.
        assertEquals(backend.fileUrl("license_1.png"), intent.getStringExtra("pictureURL"));

        // 点图片打开 PictureSelector，选中的图片按它的方式交回
        PictureUploadActivity a = Robolectric.buildActivity(PictureUploadActivity.class, intent).setup().get();
        a.findViewById(R.id.ivPicture).performClick();
        // The tap starts PictureSelectorActivity for a result, and the request is captured here
        // instead of being run.
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PictureSelectorActivity.class.getName(), pick.intent.getComponent().getClassName());
        File photo = new File(a.getExternalFilesDir(null), "licence.png");
        // A real PNG from the backend's files is written, so the upload sends actual image bytes.
        Files.write(photo.toPath(), backend.file("brand_1.png"));
        LocalMedia media = new LocalMedia();
        media.setPath(photo.getAbsolutePath());
        media.setMimeType("image/png");
        // The result intent is built with PictureSelector's own helper, so the screen reads it the
        // same way as a real pick.
        Intent result = PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media)));
        // The result is delivered for the captured request intent, so the screen matches it to its
        // pending request.
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, result);
        clickFor(a, R.id.btUpLoad, "上传成功");

        String stored = backend.user("1").getString("BusinessLicenseImg");
        // The bytes stored under the new file name must equal the picked file.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), backend.file(stored));
        // 服务器出错时不说上传成功
        backend.on(r -> r.status(500, "x"), "/Interface/uppic1.asp");
        clickFor(a, R.id.btUpLoad, "上传失败");
        // 回到资料页时重新读取资料
        type(person.get(), R.id.edit_account, "");
        person.pause().resume();
        waitFor(() -> text(person.get(), R.id.edit_account).equals("admin"));
        // The upload screen now receives the URL of the newly stored picture.
        assertEquals(backend.fileUrl(stored), uploadScreen(person.get()).getStringExtra("pictureURL"));
    }

    @Test
    public void changesThePasswordByOldPasswordOrPhoneCode() throws Exception {
        logIn("1", "1", "0");
        EditPassWordActivity a = Robolectric.buildActivity(EditPassWordActivity.class).setup().get();
        type(a, R.id.edit_old_password, "123456");
        type(a, R.id.edit_new_password_01, "abc123");
        type(a, R.id.edit_new_password_again_01, "abc124");
        // A mismatched confirmation is rejected with its own message.
        clickFor(a, R.id.bt_modify_01, "两次密码输入不相同！");
        type(a, R.id.edit_new_password_again_01, "abc123");
        type(a, R.id.edit_old_password, "000000");
        clickFor(a, R.id.bt_modify_01, "原密码错误");
        type(a, R.id.edit_old_password, "123456");
        clickFor(a, R.id.bt_modify_01, "密码修改成功");
        // The backend stores the MD5 of the new password, not the plain text.
        assertEquals(Backend.md5("abc123"), backend.user("1").getString("password"));

        // The second form resets the password with a phone code instead of the old password.
        type(a, R.id.edit_phone, "13800000001");
        clickFor(a, R.id.bt_code, "验证码已发送，请注意查收");
        type(a, R.id.edit_code, backend.smsCode("13800000001"));
        type(a, R.id.edit_new_password_02, "xyz789");
        type(a, R.id.edit_new_password_again_02, "xyz789");
        clickFor(a, R.id.bt_modify_02, "密码修改成功");
        assertEquals(Backend.md5("xyz789"), backend.user("1").getString("password"));
    }
}
