/*
 * Pages through the login_tips string array, showing one entry per page in a title view.
 * instantiateItem inflates a page, adds it to the container and returns the page view itself as
 * the page key. isViewFromObject then matches a view against that key, and destroyItem removes the
 * same view again.
 */
package com.zendeto.profileanalyzer.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.zendeto.profileanalyzer.R

class LoginTipsPagerAdapter(private val context: Context?) : PagerAdapter() {

    /**
     * A null context leaves titles null, so getCount reports zero pages and no page is ever
     * created.
     */
    private val titles: List<String>? = context?.resources?.getStringArray(R.array.login_tips)?.toList()

    override fun destroyItem(container: ViewGroup, position: Int, page: Any) {
        container.removeView(page as View)
    }

    override fun getCount(): Int {
        return titles?.size ?: 0
    }

    override fun instantiateItem(container: ViewGroup, position: Int): ViewGroup {
        val view = LayoutInflater.from(context).inflate(R.layout.item_login_tips, container, false) as ViewGroup

        val title = view.findViewById<TextView>(R.id.txt_title)
        // position runs from 0 to getCount() - 1, so it always indexes an existing tip.
        title.text = titles?.get(position)

        container.addView(view)
        return view
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

}
