package com.tencent.qcloud.tuicore.component.activities;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for TUIKit's BaseLightActivity: the plain AppCompat base of TUIKit's light screens.
 */
public class BaseLightActivity extends AppCompatActivity {
}
