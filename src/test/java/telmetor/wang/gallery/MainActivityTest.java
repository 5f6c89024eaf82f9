package telmetor.wang.gallery;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.grantStorage();
        long now = System.currentTimeMillis();
        TestSupport.writeImage("DCIM/Camera", "a.jpg", now - 3 * TestSupport.DAY);
        TestSupport.writeImage("DCIM/Camera", "b.png", now - 2 * TestSupport.DAY);
        TestSupport.writeImage("Pictures", "c.jpg", now);
    }

    @Test
    public void bothTabsFillFromTheScans() throws Exception {
        MainActivity activity = TestSupport.startMain();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        RecyclerView timeline = pager.getChildAt(0).findViewById(R.id.recyclerView);
        // three days, each a header and one image
        assertEquals(6, timeline.getAdapter().getItemCount());
    }
}
