/*
 * Lists the account's stored daily stats as text rows. Each row has the date in the device's
 * default date format on its first line and the numbers filled into R.string.stats below.
 */
package com.zendeto.profileanalyzer.view.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.zendeto.profileanalyzer.R
import java.text.DateFormat

/** The account's numbers day by day, as the stats worker keeps them. */
class UserStatsFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = ListView(requireContext())

    override fun onFragmentReady() {
        viewModel.getUserStats().observe(viewLifecycleOwner) { days ->
            (requireView() as ListView).showRows(days.orEmpty().map {
                // A day without logDate gets an empty first line but keeps its numbers.
                it.logDate?.let(DateFormat.getDateInstance()::format).orEmpty() + "\n" + getString(R.string.stats, it.followers,
                    it.followings, it.gainedFollowers, it.lostFollowers, it.blockingMeFollowers, it.totalPosts, it.totalLikes, it.totalComments)
            })
        }
    }
}
