package com.dalnobex.bengda;

import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void startShowsTabs() {
        ActivityController<MainActivity> controller = startMain();
        final MainActivity main = controller.get();
        ((RadioButton) main.findViewById(R.id.main_tab_find)).setChecked(true);
        settle(500);
        assertTrue(main.findViewById(R.id.main_tab_content) != null);
    }
}
