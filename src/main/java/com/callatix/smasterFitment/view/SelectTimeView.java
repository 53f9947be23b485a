/*
 * Text view that cycles through a list of strings on each click, shows the current one and reports
 * it to a listener. setData must run before any click, because performClick indexes the list.
 */
package com.callatix.smasterFitment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.List;

/**
 * 时间选择：显示当前选中的一项，点一下换到下一项 (到尾后回到第一项)
 */
public class SelectTimeView extends TextView {

    private List<String> mDataList;
    private int mCurrentSelected;
    /**
     * Kept only for callers; clicks never change it.
     */
    private String selectVaule;
    private onSelectListener mSelectListener;

    public interface onSelectListener {
        void onSelect(String text);
    }

    public SelectTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    public void setData(List<String> datas) {
        mDataList = datas;
        mCurrentSelected = 0;
        setText(mDataList.get(mCurrentSelected));
    }

    public void setSelected(int selected) {
        mCurrentSelected = selected;
        setText(mDataList.get(mCurrentSelected));
    }

    public void setSelectVaule(String selectVaule) {
        this.selectVaule = selectVaule;
    }

    public String getSelectVaule() {
        return selectVaule;
    }

    public void setOnSelectListener(onSelectListener listener) {
        mSelectListener = listener;
    }

    @Override
    public boolean performClick() {
        // Wraps with modulo: with 3 items, index 2 goes to (2+1)%3 = 0.
        setSelected((mCurrentSelected + 1) % mDataList.size());
        if (mSelectListener != null) {
            mSelectListener.onSelect(mDataList.get(mCurrentSelected));
        }
        // super.performClick still runs any OnClickListener after the select listener is told.
        return super.performClick();
    }
}
