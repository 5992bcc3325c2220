package com.zalnelin.ismartandroid2.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import com.zalnelin.ismartandroid2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CoverActivityTest {

    @Test
    public void chosenCoverIsReturnedWithCode10() {
        CoverActivity covers = Robolectric.buildActivity(CoverActivity.class).setup().get();
        GridView grid = covers.findViewById(R.id.gridview);
        assertEquals(12, grid.getAdapter().getCount());
        grid.performItemClick(null, 3, 3);
        assertEquals(10, shadowOf(covers).getResultCode());
        assertEquals(3, shadowOf(covers).getResultIntent().getIntExtra("COVER_INDEX", -1));
    }
}
