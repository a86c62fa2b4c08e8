/*
 * Collects a charge amount from an on-screen keypad one digit at a time, shows it with US digit
 * grouping, and passes a positive amount to the view model before opening the scan screen. Each
 * tap goes through onClick. Digit and delete taps edit amountList and then redraw the display
 * through updateView. Enter parses the digits and either shows a toast or saves the total and
 * navigates. The view model's currency LiveData sets the amount field's hint.
 */
package com.flutterwave.ravemerchantapp

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import java.text.NumberFormat
import java.util.Locale

class QuickChargeFragment : Fragment(), View.OnClickListener {

    companion object {
        fun newInstance() = QuickChargeFragment()
    }

    lateinit var rootView: View
    /**
     * The view model is scoped to this fragment through ViewModelProviders.of(this) and is created
     * on first access.
     */
    val viewModel: QuickChargeViewModel by lazy {
        ViewModelProviders.of(this).get(QuickChargeViewModel::class.java)
    }
    /**
     * Each element holds one digit, and joining the list gives the typed amount: ["1","2","5"]
     * becomes "125".
     */
    var amountList: MutableList<String> = mutableListOf()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.quick_charge_fragment, container, false)

        rootView.findViewById<AppCompatTextView>(R.id.num0).setOnClickListener(this)
        rootView.findViewById<AppCompatTextView>(R.id.num1).setOnClickListener(this)
        rootView.findViewById<AppCompatTextView>(R.id.num2).setOnClickListener(this)
        rootView.findViewById<AppCompatTextView>(R.id.num3).setOnClickListener(this)
        rootView.findViewById<AppCompatTextView>(R.id.num4).setOnClickListener(this)
        rootView.findViewById<AppCompatTextView>(R.id.num5).setOnClickListener(this)
        rootView.findViewById<AppCompatTextView>(R.id.num6).setOnClickListener(this)
        rootView.findViewById<AppCompatTextView>(R.id.num7).setOnClickListener(this)
        rootView.findViewById<AppCompatTextView>(R.id.num8).setOnClickListener(this)
        rootView.findViewById<AppCompatTextView>(R.id.num9).setOnClickListener(this)
        rootView.findViewById<AppCompatTextView>(R.id.numDel).setOnClickListener(this)
        rootView.findViewById<Button>(R.id.enterBtn).setOnClickListener(this)

        setUpObservers()
        viewModel.onInit()
        return rootView
    }

    private fun setUpObservers() {
        viewModel.currencyLd.observe(this, Observer {
            if (it != null)
                // If the currency value is X, the empty amount field shows the hint "X 0.00"; a
                // null currency leaves the hint unchanged.
                view!!.findViewById<TextView>(R.id.amountTv).hint = "$it 0.00"
        })
    }

    override fun onClick(v: View?) {
        // Each branch looks up its view again and compares the ids; a null view matches no branch,
        // so nothing happens.
        when (v?.id) {
            rootView.findViewById<AppCompatTextView>(R.id.num0).id -> {
                onBtnClicked("0")
            }

            rootView.findViewById<AppCompatTextView>(R.id.num1).id -> {
                onBtnClicked("1")
            }

            rootView.findViewById<AppCompatTextView>(R.id.num2).id -> {
                onBtnClicked("2")
            }

            rootView.findViewById<AppCompatTextView>(R.id.num3).id -> {
                onBtnClicked("3")
            }

            rootView.findViewById<AppCompatTextView>(R.id.num4).id -> {
                onBtnClicked("4")
            }

            rootView.findViewById<AppCompatTextView>(R.id.num5).id -> {
                onBtnClicked("5")
            }

            rootView.findViewById<AppCompatTextView>(R.id.num6).id -> {
                onBtnClicked("6")
            }

            rootView.findViewById<AppCompatTextView>(R.id.num7).id -> {
                onBtnClicked("7")
            }

            rootView.findViewById<AppCompatTextView>(R.id.num8).id -> {
                onBtnClicked("8")
            }

            rootView.findViewById<AppCompatTextView>(R.id.num9).id -> {
                onBtnClicked("9")
            }

            rootView.findViewById<AppCompatTextView>(R.id.numDel).id -> {
                deleteText()
            }

            rootView.findViewById<Button>(R.id.enterBtn).id -> {
                onEnterClicked()
            }
        }
    }

    private fun onEnterClicked() {
        // toIntOrNull gives null for an empty list or for digits beyond Int range. For example,
        // "9999999999" is larger than 2147483647, so it falls to the toast below. Leading zeros
        // parse away: "007" becomes 7.
        val amount = amountList.joinToString("").toIntOrNull()
        if (amount != null) {
            // All-zero input such as "000" parses to 0 and is rejected here.
            if (amount <= 0) {
                Toast.makeText(requireContext(), "Enter a valid amount", Toast.LENGTH_SHORT).show()
            } else {
                // The total is saved through the view model before ScanActivity starts, and the
                // "total" extra carries plain digits with no separators.
                viewModel.onEnterClicked(amount)
                val intent = Intent(requireContext(), ScanActivity::class.java)
                intent.putExtra("total", amount.toString())
                startActivity(intent)
            }
        } else {
            Toast.makeText(requireContext(), "Enter a valid amount", Toast.LENGTH_SHORT).show()
        }
    }

    private fun deleteText() {
        if (amountList.isNotEmpty()) {
            // Only the last digit is dropped; on an empty list no redraw happens.
            amountList.removeAt(amountList.lastIndex)
            updateView()
        }
    }

    private fun onBtnClicked(btnTxt: String) {
        // The check size <= 9 allows up to ten digits, and later taps are ignored but still
        // redraw. Ten digits always fit in Long for display, but they can exceed Int when enter is
        // pressed.
        if (amountList.size <= 9)
            amountList.add(btnTxt)
        updateView()
    }

    private fun updateView() {
        // The digits are formatted as a Long, so "1234567" shows as "1,234,567" and "007" shows as
        // "7". An empty list clears the text so the hint shows again.
        val amountText = amountList.joinToString("")
        if (amountText.isEmpty()) {
            view!!.findViewById<TextView>(R.id.amountTv).text = ""
        } else
            view!!.findViewById<TextView>(R.id.amountTv).text =
                NumberFormat.getNumberInstance(Locale.US).format(amountText.toLong())
    }

}
