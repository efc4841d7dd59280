/*
 * Sets up the walk module's entry screen: the first button pushes the "/module_walk/index" route
 * and the second gets a shared listener instance.
 */
package com.zm.module.walk

import android.os.Bundle
import android.view.View
import android.widget.Button

import com.zm.common.BaseActivity

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the lookups below, or they find no buttons and the
        // listener calls crash.
        setContentView(R.layout.activity_main)
        findViewById<Button>(R.id.btn1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                router.push("/module_walk/index")
            }
        })
        findViewById<Button>(R.id.btn2).setOnClickListener(SecondButtonClickListener.instance)
    }

}
