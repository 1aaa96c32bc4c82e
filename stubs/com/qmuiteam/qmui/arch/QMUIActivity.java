package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for QMUI's arch module (com.qmuiteam:arch, not served by the registry): the activity
 * base class the app's BaseActivity extends. The app uses none of its swipe-back extras.
 */
public class QMUIActivity extends AppCompatActivity {
}
