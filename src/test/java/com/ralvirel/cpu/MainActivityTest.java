package com.ralvirel.cpu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import mbanje.kurt.fabbutton.FabButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsTitleButtonAndResultViews() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("浆果·CPU跑分工具", toolbar.getTitle().toString());
        assertTrue(activity.findViewById(R.id.indeterminate) instanceof FabButton);
        assertEquals("", text(R.id.contentlayoutTextView2));
        assertEquals("", text(R.id.contentlayoutTextView4));
        assertEquals("", text(R.id.content_layoutTextView6));
    }
}
