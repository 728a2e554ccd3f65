package com.valronor.eenterprise.zzadapters;

import static org.junit.Assert.*;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.valronor.eenterprise.R;
import com.valronor.eenterprise.adpters.*;
import com.valronor.eenterprise.model.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdaptersScratchTest {
    android.content.Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    RecyclerView rv(RecyclerView.Adapter a) {
        RecyclerView r = new RecyclerView(ctx);
        r.setLayoutManager(new LinearLayoutManager(ctx));
        r.setAdapter(a);
        r.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 800, 2000);
        return r;
    }

    @Test
    public void all() {
        List<KeyValue> kvs = new ArrayList<>();
        kvs.add(new KeyValue("a", "b", "", "#FF0000", "", "", "3", "1"));
        kvs.add(new KeyValue("c", "d", "", "", "", "http://127.0.0.1:1/x.png", "", ""));
        RecyclerView r = rv(new ItemOrderAdapter(ctx, kvs));
        assertEquals(2, r.getChildCount());
        r = rv(new ItemOrderClaimAdapter(ctx, kvs));
        assertEquals("a", ((TextView) r.getChildAt(0).findViewById(R.id.tv_key)).getText().toString());
        final int[] clicked = {-1};
        BrandAdapter ba = new BrandAdapter(ctx, kvs);
        ba.setOnItemClickListener((v, p) -> clicked[0] = p);
        r = rv(ba);
        r.getChildAt(1).performClick();
        assertEquals(1, clicked[0]);
        BrandDetailAdapter bd = new BrandDetailAdapter(ctx, kvs);
        bd.setOnItemClickListener((v, p) -> clicked[0] = p + 10);
        r = rv(bd);
        assertEquals("3", ((TextView) r.getChildAt(0).findViewById(R.id.tv_num)).getText().toString());
        r.getChildAt(0).performClick();
        assertEquals(10, clicked[0]);
        List<Order> orders = new ArrayList<>();
        orders.add(new Order("9", "", "", "", "", "", "m1", kvs));
        OrderAdapter oa = new OrderAdapter(ctx, orders);
        oa.setOnItemClickListener((v, p) -> clicked[0] = p + 20);
        r = rv(oa);
        r.getChildAt(0).findViewById(R.id.btDetail).performClick();
        assertEquals(20, clicked[0]);
        RecyclerView inner = r.getChildAt(0).findViewById(R.id.recyclerView);
        assertEquals(2, inner.getChildCount());
        MasterAdapter ma = new MasterAdapter(ctx, orders);
        ma.setOnItemClickListener((v, p) -> clicked[0] = p + 30);
        r = rv(ma);
        r.getChildAt(0).performClick();
        assertEquals(30, clicked[0]);
        List<Notice> ns = new ArrayList<>();
        ns.add(new Notice("1", "t", "p", "d", "u"));
        NoticeAdapter na = new NoticeAdapter(ctx, new ArrayList<>());
        final String[] s = {null};
        na.setClickListener((item, p) -> s[0] = item);
        r = rv(na);
        na.setData(ns);
        r.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 800, 2000);
        r.getChildAt(0).performClick();
        assertEquals("u", s[0]);
        r = rv(new PayAdapter(ctx, Arrays.asList("x", "y")));
        assertEquals(2, r.getChildCount());
        BrandListAdapter bl = new BrandListAdapter(ctx, Arrays.asList("x", "y"));
        bl.setClickListener(b -> s[0] = b);
        r = rv(bl);
        r.getChildAt(1).performClick();
        assertEquals("y", s[0]);
        ViewPager vp = new ViewPager(ctx);
        List<View> views = Arrays.asList(new View(ctx), new View(ctx));
        vp.setAdapter(new PicturePagerAdapter(views));
        vp.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        vp.layout(0, 0, 800, 800);
        vp.setCurrentItem(1);
        assertEquals(1, vp.getCurrentItem());
    }
}
