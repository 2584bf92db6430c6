package com.melnolin.custom.component;

public abstract interface PlaySeekbar$OnTouchOptListener
{
  public abstract void onClick();

  public abstract void onRelease();

  public abstract void onDrag();
}
