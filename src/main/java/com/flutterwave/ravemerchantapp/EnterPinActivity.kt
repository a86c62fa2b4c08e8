/*
 * Collects a four-digit PIN from an on-screen keypad and hands it back to the calling activity as
 * a result. Each digit or back click passes through onClick to onBtnClicked or deleteText. Both
 * change pinL and then call updatePinView. updatePinView redraws the four indicator images from
 * the size of pinL. When it holds four digits, it sets RESULT_OK with the joined digits under the
 * "pin" extra and finishes. An optional "title" extra replaces the toolbar text.
 */
package com.flutterwave.ravemerchantapp

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.ImageView
import dmax.dialog.SpotsDialog
import kotlinx.android.synthetic.main.activity_enter_pin.*

class EnterPinActivity : AppCompatActivity(), View.OnClickListener {

    val progressDialog by lazy { SpotsDialog(this, "Please wait...") }
    // Entered digits in tap order; onBtnClicked stops adding at four, so updatePinView can index
    // at most positions 0 to 3.
    val pinL = mutableListOf<String>()
    var pinViews: List<ImageView> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enter_pin)

        intent?.getStringExtra("title")?.let {
            toolbar_title.text = it
        }

        // Must be assigned before any click is handled, because updatePinView indexes exactly four
        // entries of this list.
        pinViews = listOf(
            pin1Tv, pin2Tv, pin3Tv, pin4Tv
        )

        btn0.setOnClickListener(this@EnterPinActivity)
        btn1.setOnClickListener(this@EnterPinActivity)
        btn2.setOnClickListener(this@EnterPinActivity)
        btn3.setOnClickListener(this@EnterPinActivity)
        btn4.setOnClickListener(this@EnterPinActivity)
        btn5.setOnClickListener(this@EnterPinActivity)
        btn6.setOnClickListener(this@EnterPinActivity)
        btn7.setOnClickListener(this@EnterPinActivity)
        btn8.setOnClickListener(this@EnterPinActivity)
        btn9.setOnClickListener(this@EnterPinActivity)
        btn_back.setOnClickListener(this@EnterPinActivity)
    }

    // A null view or an id that matches no button falls through to Unit and leaves the PIN
    // unchanged.
    override fun onClick(p0: View?) = p0?.let {
        when (it.id) {
            btn0.id -> {
                onBtnClicked("0")
            }
            btn1.id -> {
                onBtnClicked("1")
            }
            btn2.id -> {
                onBtnClicked("2")
            }
            btn3.id -> {
                onBtnClicked("3")
            }
            btn4.id -> {
                onBtnClicked("4")
            }
            btn5.id -> {
                onBtnClicked("5")
            }
            btn6.id -> {
                onBtnClicked("6")
            }
            btn7.id -> {
                onBtnClicked("7")
            }
            btn8.id -> {
                onBtnClicked("8")
            }
            btn9.id -> {
                onBtnClicked("9")
            }
            btn_back.id -> {
                deleteText()
            }
        }
    } ?: Unit

    private fun deleteText() {
        // Back on an empty PIN removes nothing but still redraws the indicators.
        if (pinL.isNotEmpty())
            pinL.removeAt(pinL.size - 1)

        updatePinView()
    }

    private fun updatePinView() {
        // Fill a dot for every entered digit, clear the rest
        (0..3).forEach { index ->
            if (pinL.size - 1 >= index) {
                // With two digits entered, size minus one is 1, so indices 0 and 1 get the
                // pin_item drawable and indices 2 and 3 are cleared with resource 0.
                pinViews[index].setImageDrawable(ContextCompat.getDrawable(this@EnterPinActivity, R.drawable.pin_item))
            } else {
                pinViews[index].setImageResource(0)
            }

        }

        // The fourth digit returns at once; tapping 1, 2, 3, 4 sends back "1234" with no confirm
        // step.
        if (pinL.size == 4) {
            val pin = pinL.joinToString("")
            val data = Intent()
            data.putExtra("pin", pin)
            setResult(Activity.RESULT_OK, data)
            finish()
        }
    }

    private fun onBtnClicked(text: String) {
        if (pinL.size < 4) {
            pinL.add(text)
        }

        updatePinView()
    }
}
