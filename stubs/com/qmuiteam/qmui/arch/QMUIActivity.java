/*
 * Stand-in for QMUI's arch module (com.qmuiteam:arch, not served by the registry): the activity
 * base class the app's BaseActivity extends. The app uses none of its swipe-back extras.
 */
package com.qmuiteam.qmui.arch;

import androidx.appcompat.app.AppCompatActivity;

public class QMUIActivity extends AppCompatActivity {
}
