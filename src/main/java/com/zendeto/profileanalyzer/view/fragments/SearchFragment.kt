/*
 * Searches accounts by name. The trimmed text is first saved to the current account's history,
 * then sent to searchUsers, and the answer fills the results list with one row per user it
 * carries. The history list is observed separately: tapping a row puts its text back in the box
 * and runs the same search, which saves it again.
 */
package com.zendeto.profileanalyzer.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import com.zendeto.profileanalyzer.R
import com.zendeto.profileanalyzer.models.SearchHistoryEntityModel
import com.zendeto.profileanalyzer.view.activities.CurrentUserHolder

/** Searches Instagram's users (each search kept in the account's history, whose rows search again); a tap opens the profile. */
class SearchFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_search, container, false)

    override fun onFragmentReady() {
        val root = requireView()
        val query = root.findViewById<EditText>(R.id.edt_search)
        fun search(text: String) {
            viewModel.saveUserSearchHistory(SearchHistoryEntityModel().apply { ownerUserId = CurrentUserHolder.currentUser?.userId; this.text = text })
            viewModel.searchUsers(text).observe(viewLifecycleOwner) { answer ->
                val users = answer?.users.orEmpty().mapNotNull { it.user }
                root.findViewById<ListView>(R.id.list_results).showRows(users.map { getString(R.string.search_row, it.username, it.full_name) }) {
                    // The tap position indexes users because the rows were mapped from that same
                    // list, in the same order.
                    openProfile(users[it].toMetadata())
                }
            }
        }
        // Blank text is dropped, so nothing empty is saved or sent.
        root.findViewById<View>(R.id.btn_search).setOnClickListener { query.text.toString().trim().takeIf { it.isNotEmpty() }?.let(::search) }
        viewModel.getSearchHistoryList().observe(viewLifecycleOwner) { history ->
            val texts = history.orEmpty().map { it.text.orEmpty() }
            root.findViewById<ListView>(R.id.list_history).showRows(texts) { query.setText(texts[it]); search(texts[it]) }
        }
    }
}
