/*
 * Loads the photo at the path passed in the intent and turns landscape images upright by rotating
 * them 90 degrees. It then lets the user draw on the photo in EditImageView. Clear resets the
 * drawing to the loaded photo, and Set chooses the pen colour through the static
 * EditImageView.index. Save asks for a comment and writes the drawn bitmap as PNG to
 * Constants.SAVE_DIR under an "edit_" name. Save and Delete both hand the result back to the
 * caller and close the screen.
 */
package com.valronor.eenterprise.activity.myinstallation;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import androidx.appcompat.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.valronor.eenterprise.R;
import com.valronor.eenterprise.activity.base.BaseActivity;
import com.valronor.eenterprise.activity.publishtask.UploadPhotoActivity;
import com.valronor.eenterprise.utils.Constants;
import com.valronor.eenterprise.widget.EditImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screen for drawing on one photo. It is started for a result and reports back with the result
 * codes of UploadPhotoActivity: SUCCESS_CODE (saved), ERROR_CODE (no file path) or DELETE_CODE
 * (delete).
 */
public class EditPhotoActivity extends BaseActivity {
	private EditImageView editImageView;
	private Button btnClear;
	private Button btnSave;
	private Button btnSet;
	private Button btnDelete;

	/**
	 * Path of the source photo taken from the "filepath" extra; its last segment also names the
	 * saved copy.
	 */
	private String filePath = "";
	/**
	 * Comment shown in the Save dialog and sent back on success; never null after onCreate.
	 */
	private String strComment = "";
	/**
	 * Upright bitmap as first loaded, kept so Clear can restore the undrawn photo.
	 */
	private Bitmap photo;
	/**
	 * Index the caller passed in, echoed back unchanged so it knows which item was saved or
	 * deleted.
	 */
	private int position = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_photo);
		Bundle extras = getIntent().getExtras();
		// Without a file path the screen ends at once with ERROR_CODE, before any view or
		// bitmap is set up.
		filePath = extras.getString("filepath"); 
		if (filePath == null || filePath.equals("")) {
			Intent data = getIntent();
			Bundle bundles = new Bundle();
			bundles.putString("error", "File name is null or nothing!");
			data.putExtras(bundles);
			setResult(UploadPhotoActivity.ERROR_CODE, data);
			Log.w("EditPhotoActivity", "file path is null.");
			finish();
			return;
		}
		// getInt gives 0 when the extra is absent, so a missing position reports item 0.
		position = extras.getInt("position");
		strComment = extras.getString("comment");
		if (strComment==null){
			strComment="";
		}
		Log.e("EditPhotoActivity", filePath+" "+position+" "+strComment);
		editImageView = (EditImageView) findViewById(R.id.iv_image);
		btnClear = (Button) findViewById(R.id.bt_clear);
		btnSave = (Button) findViewById(R.id.bt_save);
		btnSet = (Button) findViewById(R.id.bt_set);
		btnDelete = (Button) findViewById(R.id.bt_delete);
		// Full-resolution decode (sample size 1) in RGB_565, which stores 2 bytes per pixel with
		// no alpha; e.g. a 4000x3000 photo takes about 24 MB.
		BitmapFactory.Options option = new BitmapFactory.Options();
	    option.inSampleSize=1;
	    option.inPreferredConfig = Bitmap.Config.RGB_565;
	    option.inPurgeable = true;  
	    option.inMutable = true;
	    Matrix matrix = new Matrix();
	    Bitmap photoTmp = BitmapFactory.decodeFile(filePath, option);
	    int width = photoTmp.getWidth();
	    int height = photoTmp.getHeight();
	    // Only landscape images are rotated: a 4000x3000 photo rotated about its centre becomes
	    // 3000x4000, while a square or portrait one is used as decoded.
	    if(width>height){
	    	matrix .setRotate(90.0f, width/2, height/2 );
		    photo= Bitmap.createBitmap(photoTmp, 0,0,width,height,matrix,true);
		    // createBitmap made a new rotated copy, so the decoded original is no longer needed
		    // and is released.
		    photoTmp.recycle();
	    }
	    else{
	    	photo=photoTmp;
	    }
		Log.e("EditPhotoActivity", width+"");
		Log.e("EditPhotoActivity", height+"");
		editImageView.setBitmap(photo);

		btnClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The view is cleared first and then given the original photo again; in the other
				// order the reloaded photo would be wiped.
				editImageView.clear();
				editImageView.setBitmap(photo);
			}
		});

		btnSave.setOnClickListener(new ButtonSaveClickListener());

		btnSet.setOnClickListener(new ButtonSetClickListener());
		
		btnDelete.setOnClickListener(new ButtonDeleteClickListener());
		
		
	}

	private class ButtonSaveClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Log.e("Comment", strComment);
			// The input is prefilled with the current comment, so confirming without typing keeps
			// it.
			final EditText et = new EditText(EditPhotoActivity.this);
			et.setText(strComment);
            AlertDialog dlg = new AlertDialog.Builder(EditPhotoActivity.this)
                            .setTitle("输入备注:")
                            .setView(et)
                            .setPositiveButton("确定",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {

					    			strComment = et.getText().toString();
					    			// E.g. "/sdcard/DCIM/a.jpg" splits to a last part "a.jpg",
					    			// giving SAVE_DIR + "/edit_a.jpg"; saving edits of the same
					    			// source again overwrites that file.
					    			String[] pathParts = filePath.split("/");
					    			String imageFile = Constants.SAVE_DIR + "/edit_"+pathParts[pathParts.length-1];
					    			
					    			//When choose “确定” in the dialog, save the attached file.
									File f = new File(imageFile);
									if (f.exists()) 
									{
										f.delete();
									}
									f = new File(imageFile);
									boolean saved = false;

									try
									{
										// Creates SAVE_DIR and any missing parents before the file
										// can be created.
										f.getParentFile().mkdirs();
										f.createNewFile();
										FileOutputStream fos = new FileOutputStream(f);
										Bitmap bm = editImageView.getBitmap();
										try
										{
											// PNG is lossless, so the quality value of 100 has no
											// effect. compress gives false when a write fails, e.g. on
											// a full disk.
											if (!bm.compress(Bitmap.CompressFormat.PNG, 100, fos))
											{
												throw new IOException("compress failed");
											}
											fos.flush();
										}
										finally
										{
											fos.close();
										}
										// Recycling comes after compress and close, since a
										// recycled bitmap can no longer be compressed.
										bm.recycle();
										// Set only after every step above succeeded; the finally
										// block reads it to choose the result.
										saved = true;
										Toast.makeText(EditPhotoActivity.this, "图片保存到" + imageFile, Toast.LENGTH_LONG).show();
										Log.w("EditPhotoActivity", "图片保存到" + imageFile);

									}
									catch (IOException e)
									{
										e.printStackTrace();
										Log.w("EditPhotoActivity", "ButtonSaveClickListener catch a exception.");
										Toast.makeText(EditPhotoActivity.this, "保存图片失败", Toast.LENGTH_LONG).show();
									}
									finally
									{
										// This runs even when saving failed. Only a saved file gives
										// the caller SUCCESS_CODE with the comment, the edit_ path and
										// the position; a failure leaves the cancelled result.
										Intent data = new Intent();
										data.putExtra("comment", strComment);
										data.putExtra("filepath", imageFile);
										data.putExtra("position", position);
										if (saved)
										{
											setResult(UploadPhotoActivity.SUCCESS_CODE, data);
										}
										Log.w("EditPhotoActivity", "return UploaPhotoActivity.");
										finish();
									}
								}
				    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            	@Override
                            	public void onClick(DialogInterface dialog, int which) {
									// Cancel only logs: the typed text is dropped, strComment is
									// unchanged and the screen stays open.
									Log.e("EditPhotoActivity", strComment);
								}
                            	})
             .create();   //创建对话框
            dlg.show();
		}}
	
	private class ButtonDeleteClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Only the position is returned; no file is touched here, and the caller acts on
			// DELETE_CODE.
			Intent data = new Intent();
			data.putExtra("position", position);
			setResult(UploadPhotoActivity.DELETE_CODE, data);
			Log.w("EditPhotoActivity", "return UploaPhotoActivity.");
			finish();
		}
	}
	

	private class ButtonSetClickListener implements View.OnClickListener {

		public void onClick(View v) {
			// Array order gives the index stored in EditImageView.index: 0 red, 1 blue, 2 green.
			final String[] items = { "红色", "蓝色", "绿色"}; 
			AlertDialog.Builder builder = new AlertDialog.Builder(EditPhotoActivity.this);
			builder.setTitle("选择颜色");
			// The static index preselects the last choice, which persists across instances of this
			// screen.
			builder.setSingleChoiceItems(items, EditImageView.index, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int item) {
					Toast.makeText(getApplicationContext(), items[item], Toast.LENGTH_SHORT).show();
					Log.w("EditPhotoActivity", "choose the "+items[item]);
					// A choice applies at once and closes the dialog; there is no confirm button.
					EditImageView.index = item;
					dialog.cancel();
				}
			}).show();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		//When use the back button on the device, the activity will exit and return.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Leaves without setResult, so the caller gets RESULT_CANCELED and any drawing is
			// discarded.
			finish();
			return true;
		}
		else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
