package world.tech.com.namesinpic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void start() throws Exception {
        TestServer.start();
        SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        NamesInPicActivity main = Robolectric.buildActivity(NamesInPicActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("tabs " + main.getActionBar().getTabCount());
        RecyclerView list = (RecyclerView) main.mViewPager.getChildAt(0).findViewById(R.id.listOrGrid_Recycleview);
        System.out.println("letters " + list.getAdapter().getItemCount());
    }
}
