package com.sydatra.naik.hashamdev;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest
{
    @Test
    public void listsThePlaylistScreensAndOpensTheChosenOne()
    {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ListView list = start.getListView();
        int first = 0;
        shadowOf(list).performItemClick(first);
        Intent started = shadowOf(start).getNextStartedActivity();
        assertEquals(Audio59796.class.getName(), started.getComponent().getClassName());
        assertEquals(start.getString(R.string.audio59796_title), list.getItemAtPosition(first));
    }
}
