/*
 * A filter category header that inflates its layout into itself and sets the text of its single
 * label from a string.
 */
package com.dalrador.androidnative.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;

public class ExpandableFilterCategoryHeader extends LinearLayout {

  private TextView mHeaderTextView;
  /**
   * Public and not read or written anywhere in this class, so outside code owns its value.
   */
  public String mFilterParam;

  public ExpandableFilterCategoryHeader(Context context) {
    super(context);
    initView();
  }

  public ExpandableFilterCategoryHeader(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    initView();
  }

  public ExpandableFilterCategoryHeader(Context context, @Nullable AttributeSet attrs,
                                  int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  private void initView() {
    inflate(getContext(), R.layout.expandable_filter_header, this);
    mHeaderTextView = (TextView)findViewById(R.id.filter_header_text_view);
  }

  public void setCategoryHeaderText(String headerText) {
    mHeaderTextView.setText(headerText);
  }
}
