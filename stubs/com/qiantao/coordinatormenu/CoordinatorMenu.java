/*
 * Stand-in for com.qiantao.coordinatormenu.CoordinatorMenu, the side-menu layout the app uses.
 * That library is not served by any registry, so this is NOT the real thing: a plain FrameLayout
 * with the members the app calls. Its first child is the menu, its second the content. Closed, the
 * menu is hidden and the content fills the view; open, the menu shows and the content moves right
 * by the menu's width. No drag and no animation.
 */
package com.qiantao.coordinatormenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class CoordinatorMenu extends FrameLayout {

    private boolean opened;

    public CoordinatorMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getChildAt(0).setVisibility(View.INVISIBLE);
    }

    public boolean isOpened() {
        return opened;
    }

    public void openMenu() {
        View menu = getChildAt(0);
        menu.setVisibility(View.VISIBLE);
        getChildAt(1).setTranslationX(menu.getWidth());
        opened = true;
    }

    public void closeMenu() {
        getChildAt(0).setVisibility(View.INVISIBLE);
        getChildAt(1).setTranslationX(0);
        opened = false;
    }
}
