/*
 * Point-of-sale payment screen. It takes an order total from its launching intent, waits for an
 * NFC tag with a four-byte ID, and then drives a ScanViewModel through resolving that ID,
 * collecting a PIN and completing the charge. Foreground NFC dispatch sends each scanned tag back
 * into this same instance through onNewIntent. The activity keeps almost no state of its own and
 * reacts to the view model's LiveData in setUpObservers. That reaction opens EnterPinActivity
 * under request code 419 and, after a completed charge, SuccessActivity. The entered PIN comes
 * back through onActivityResult to vm.onPinSet.
 */
package com.flutterwave.ravemerchantapp

import android.annotation.SuppressLint
import android.app.Activity
import android.app.PendingIntent
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.graphics.Color
import android.nfc.NfcAdapter
import android.os.Bundle
import android.provider.Settings
import android.support.v7.app.AppCompatActivity
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.widget.Toast

import dmax.dialog.SpotsDialog

import kotlinx.android.synthetic.main.activity_scan.*

import org.jetbrains.anko.toast

class ScanActivity : AppCompatActivity() {

    /**
     * ViewModelProviders scopes this to the activity, so the same instance and its LiveData
     * survive configuration changes.
     */
    val vm: ScanViewModel by lazy {
        ViewModelProviders.of(this).get(ScanViewModel::class.java)
    }

    val progressDialog by lazy {
        SpotsDialog(this, "Please wait...")
    }

    val nfcAdapter by lazy {
        NfcAdapter.getDefaultAdapter(this)
    }

    /**
     * Stays null when the device has no NFC adapter; onCreate builds it and onResume hands it to
     * enableForegroundDispatch.
     */
    var pendingIntent: PendingIntent? = null

    /* Observer code starts here */

    @SuppressLint("SetTextI18n")
    private fun setUpObservers() {
        vm.transactingLd.observe(this, Observer {

        })
        vm.merchantFeeLd.observe(this, Observer {

        })
        // The lead-in "including a transaction fee of " is exactly 31 characters, so the green
        // span starts at the first character of the currency and covers the amount to the end; if
        // the lead-in wording changes, 31 must change with it.
        vm.feeLd.observe(this, Observer {
            it?.let {
                val feeText = "including a transaction fee of ${it.first}${Utils.commarize(it.second)}"
                val text = SpannableString(feeText)
                text.setSpan(
                    ForegroundColorSpan(Color.parseColor("#219653")),
                    31, feeText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                feeTv.text = text

            }
        })

        vm.feesProgressIndicatorLD.observe(this, Observer {
            it?.let {
                if (it) {
                    feeTv.text = "fetching transaction fees (if applicable)..."
                } else {
                    feeTv.text = ""
                }
            }
        })

        vm.cartItemsLd.observe(this, Observer {

        })

        vm.businessNameLd.observe(this, Observer {
            it?.let {
                supportActionBar?.title = it.capitalize()
            }
        })
        vm.amountLd.observe(this, Observer {
            it?.let {
                amountTv.text = it
            }
        })
        vm.progressIndicatorLD.observe(this, Observer {
            it?.let {
                if (it) {
                    // The guard stops repeated true emissions from showing the dialog again while
                    // it is already up.
                    if (!progressDialog.isShowing)
                        progressDialog.show()

                } else
                    progressDialog.dismiss()
            }
        })
        vm.currencyLd.observe(this, Observer {

        })
        vm.toastLd.observe(this, Observer {
            it?.let {
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        })
        vm.resolvingLd.observe(this, Observer {

        })
        // Any non-null emission opens the PIN screen; 419 must match the request code checked in
        // onActivityResult.
        vm.resolvedFeeMediator.observe(this, Observer {
            it?.let { startActivityForResult(Intent(this, EnterPinActivity::class.java), 419) }
        })

        vm.resolvedLd.observe(this, Observer {
            it?.let {
                it.data?.let {
                    Toast.makeText(this, "${it.FirstName} ${it.LastName}", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        })

        vm.onResolveErrorLd.observe(this, Observer {
            it?.let {
            }
        })
        vm.completeLd.observe(this, Observer {
            it?.let {
                Toast.makeText(this, "Successful!", Toast.LENGTH_LONG).show()
                // The name extra is added only when the resolved card lookup carried data, so
                // SuccessActivity may receive no name.
                val intent = Intent(this, SuccessActivity::class.java).apply {
                    putExtra("amount", it.TransactionAmount)
                    putExtra("currency", it.Currency)
                    vm.resolvedLd.value?.data?.let { data ->
                        putExtra("name", "${data.FirstName} ${data.LastName}")
                    }

                }
                startActivity(intent)
            }
        })
    }

    /**
     * Each byte becomes two lowercase hex digits, negative bytes included; for example, bytes
     * 0x04, 0xA1, 0x2B, 0x7F give "04a12b7f".
     */
    fun ByteArray.toHexString() = joinToString("") { "%02x".format(it) }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent?.action == NfcAdapter.ACTION_TAG_DISCOVERED) {
            val id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID)
            val nfcId: String = id.toHexString()
            Log.d("nfc_tag_id", nfcId)
            // Only 8-character IDs (four-byte tags) are resolved, and none while a transaction is
            // in progress.
            if (nfcId.isNotEmpty() && nfcId.length == 8 && vm.transactingLd.value != true) {
                showCardId(nfcId)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan)
        setSupportActionBar(toolbar)

        setUpObservers()

        // Without a "total" extra the view model is never initialised.
        intent?.let {
            it.getStringExtra("total")?.let {
                vm.onInit(it)
            }
        }

        nfcAdapter?.let {
            // SINGLE_TOP makes tag intents return to this running instance through onNewIntent
            // instead of starting a new activity.
            pendingIntent = PendingIntent.getActivity(
                this, 0,
                Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0
            )
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results, or results without a PIN, are dropped without feedback.
        if (requestCode == 419) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                data.getStringExtra("pin")?.let {
                    vm.onPinSet(it)
                }
            }
        }
    }

    private fun showCardId(cardId: String) {

        this.runOnUiThread {
            vm.resolveCardId(cardId)
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        vm.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        // A disabled adapter sends the user to the system NFC settings; dispatch is registered
        // either way.
        if (nfcAdapter?.isEnabled == false) {
            showNFCSettings()
        }
        nfcAdapter?.enableForegroundDispatch(this, pendingIntent, null, null)
    }

    private fun showNFCSettings() {
        toast("You need to enable NFC")
        startActivity(Intent(Settings.ACTION_NFC_SETTINGS))
    }

}
