package com.edu.common.ui.activity;

import com.brilaza.systemjx.mvvm.ui.activity.MyWebActivity;

/**
 * The online customer-service chat page; its title and chat address come in the "data" map, as for
 * MyWebActivity.
 */
public class MyWebActivity2 extends MyWebActivity {
}
