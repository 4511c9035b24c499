/*
 * LinearLayout subclass used for PullLayout's spinner rows; its setVisibility just passes through.
 */
package com.lanvelor.chat.ui.lib.widget.common.pull;

import android.content.Context;
import android.widget.LinearLayout;

class LoadingLayout extends LinearLayout
{
  LoadingLayout(Context context)
  {
    super(context);
  }

  public void setVisibility(int visibility)
  {
    super.setVisibility(visibility);
  }
}
