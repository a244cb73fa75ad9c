package com.kwai.opensdk.live;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import com.fenvania.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LiveScratchTest {
    @Test
    public void scratch() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        System.err.println("STEP inflate");
        LayoutInflater.from(a).inflate(R.layout.activity_kwai_live, null);
        System.err.println("STEP page");
        new LiveAuthView(a, new Intent());
        System.err.println("STEP done");
    }
}
