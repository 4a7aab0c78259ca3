package com.soldadex.slidelibrary.app;

import android.view.View;
import android.view.ViewGroup;

import com.soldadex.slidelibrary.SlidingMenu;

public interface SlidingActivityBase {

    /**
     * @param slidingActionBarEnabled true if you wish the Above View to leave
     *         part of the ActionBar showing.
     */
    void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);

    void setBehindContentView(View view);

    void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

    void setBehindContentView(int id);

    SlidingMenu getSlidingMenu();

    void toggle();

    void showContent();

    void showMenu();

    void showSecondaryMenu();

}
