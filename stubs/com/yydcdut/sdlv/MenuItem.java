/*
 * Stand-in for the SlideAndDragListView library's MenuItem: one button of a row's menu.
 */
package com.yydcdut.sdlv;

import android.graphics.drawable.Drawable;

/**
 * Lacks the library's text, text size and text colour settings, so a button shows only its
 * background and icon.
 */
public class MenuItem {

    /** The button shows when the row slides to the right. */
    public static final int DIRECTION_RIGHT = 1;

    final int width;
    final Drawable background;
    final int direction;
    final Drawable icon;

    private MenuItem(Builder builder) {
        width = builder.width;
        background = builder.background;
        direction = builder.direction;
        icon = builder.icon;
    }

    public static class Builder {
        private int width;
        private Drawable background;
        private int direction = DIRECTION_RIGHT;
        private Drawable icon;

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public Builder setDirection(int direction) {
            this.direction = direction;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public MenuItem build() {
            return new MenuItem(this);
        }
    }
}
