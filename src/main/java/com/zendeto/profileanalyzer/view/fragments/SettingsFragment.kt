package com.zendeto.profileanalyzer.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.zendeto.profileanalyzer.App
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.utils.BillingRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The settings: the premium subscription (whether it is held, and buying it through Play Billing) and
 * clearing the search history.
 */
class SettingsFragment : Fragment() {
    /**
     * Lazy, so the activity is only asked for once the view exists and billing is first used.
     */
    private val billing by lazy { BillingRepository.getInstance(requireActivity().application) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_settings, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val buy = view.findViewById<Button>(R.id.btn_buy_premium)
        // Billing answers 0 when the subscription is held, 8 when it is not (on its own threads); any other
        // code means it has not connected, and "buy" stays disabled
        val show: (Int) -> Unit = { code ->
            view.post {
                view.findViewById<TextView>(R.id.txt_premium).setText(if (code == 0) R.string.premium_active else R.string.premium_inactive)
                buy.isEnabled = code == 8
            }
        }
        // Until billing answers, the stored flag picks the label. -1 keeps "buy" disabled
        // whichever label shows.
        show(if (App.preferences().getBoolean("IS_USER_PREMIUM", false)) 0 else -1)
        billing.startConnection(show)
        buy.setOnClickListener {
            // Buys the first loaded SKU; when none is loaded, null is passed on.
            billing.launchBillingFlow(activity, billing.skuDetailsList?.firstOrNull()) { code, _ -> show(code) }
        }
        view.findViewById<View>(R.id.btn_clear_search_history).setOnClickListener {
            // The delete runs on the IO dispatcher and the toast back on main. GlobalScope lets it
            // finish after the screen is gone, which is why the toast takes the App context.
            GlobalScope.launch(Dispatchers.IO) {
                App.getDatabase().searchHistoryDao().deleteAllSearchHistory()
                withContext(Dispatchers.Main) {
                    Toast.makeText(App.INSTANCE, R.string.search_history_cleared, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the listeners this screen set, so later billing answers no longer reach its view.
        billing.setConnectionListener(null)
        billing.setPurchaseListener(null)
    }
}
