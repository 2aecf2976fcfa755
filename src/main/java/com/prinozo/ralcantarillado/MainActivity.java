/*
 * Empty screen whose behaviour, including its support action bar, comes from AppCompatActivity.
 */
package com.prinozo.ralcantarillado;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
}
