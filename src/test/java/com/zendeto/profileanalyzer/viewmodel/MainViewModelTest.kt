/*
 * Checks MainViewModel under Robolectric with a signed-in account: search history is saved and
 * listed only for the current owner, and a downloaded post loads together with its file rows. Data
 * goes in through the view model or straight through the app's DAOs inside io, and reads come back
 * through await().
 */
package com.zendeto.profileanalyzer.viewmodel

import com.pritador.instalib.await
import com.pritador.instalib.io
import com.zendeto.profileanalyzer.App
import com.zendeto.profileanalyzer.models.DownloadEntity
import com.zendeto.profileanalyzer.models.DownloadedPostEntityModel
import com.zendeto.profileanalyzer.models.SearchHistoryEntityModel
import com.zendeto.profileanalyzer.signIn
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainViewModelTest {
    /**
     * me holds the id returned by signIn() and serves as the current account's owner id.
     */
    private val me = signIn()
    private val viewModel = MainViewModel.Factory().create(MainViewModel::class.java)

    @Test
    fun searchHistoryIsSavedAndListedForTheCurrentAccount() {
        // A row owned by account 2 is stored first, so the listing must filter it out.
        io { App.getDatabase().searchHistoryDao().insertSearchHistory(SearchHistoryEntityModel().apply { ownerUserId = 2; text = "bob" }) }
        viewModel.saveUserSearchHistory(SearchHistoryEntityModel().apply { ownerUserId = me; text = "anna" })
        // saving reports nothing: list until the entry is there
        var texts = emptyList<String?>()
        // Polls up to 50 times, 10 ms apart, about half a second in all.
        for (i in 0 until 50) {
            texts = viewModel.getSearchHistoryList().await()!!.map { it.text }
            if (texts.isNotEmpty()) break
            Thread.sleep(10)
        }
        assertEquals(listOf("anna"), texts)
    }

    @Test
    fun downloadedPostLoadsWithItsFiles() {
        val dao = App.getDatabase().downloadDao()
        // The inserted row id becomes the downloadedPostId of both file rows, linking them to this
        // post.
        val uid = io { dao.insertDownloadedPostEntity(DownloadedPostEntityModel().apply { text = "caption" }) }.toInt()
        io { dao.insertAllDownloads(arrayListOf("a.jpg", "b.mp4").mapTo(ArrayList()) { DownloadEntity().apply { downloadedPostId = uid; sourcePath = it } }) }
        val loaded = viewModel.getDownloadedPost(uid).await()!!
        assertEquals("caption", loaded.post.text)
        // Compared as sets, since the order in which files load is not asserted.
        assertEquals(setOf("a.jpg", "b.mp4"), loaded.downloads.map { it.sourcePath }.toSet())
    }
}
