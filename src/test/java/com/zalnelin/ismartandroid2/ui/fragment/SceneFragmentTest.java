package com.zalnelin.ismartandroid2.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalnelin.ismartandroid2.R;
import com.zalnelin.ismartandroid2.SysData;
import com.zalnelin.ismartandroid2.manager.SceneManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SceneFragmentTest {

    @Test
    public void scenesTabShowsTheStoredScenesAndTheAddTile() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new SysData(host).clearAllTableData(true);
        FrameLayout container = new FrameLayout(host);
        container.setId(R.id.container);
        host.setContentView(container);
        host.getSupportFragmentManager().beginTransaction().add(R.id.container, SceneFragment.instantiation(2)).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        ViewGroup grid = host.findViewById(R.id.views);
        int scenes = SceneManager.getInstance().getAllScene().size();
        assertEquals(12, scenes);
        assertEquals(scenes + 1, grid.getChildCount());
        assertTrue(texts(grid.getChildAt(0)).contains(host.getString(R.string.guogee_home)));
    }

    private static String texts(android.view.View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText().toString();
        }
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            s.append(texts(((ViewGroup) v).getChildAt(i))).append('|');
        }
        return s.toString();
    }
}
