/*
 * Builds a plain alert dialog showing the caption from its arguments, with an OK button that only
 * closes it.
 */
package com.zendeto.profileanalyzer.view.fragments

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

/**
 * Shows a post's whole caption.
 */
class CaptionDialogFragment : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setMessage(requireArguments().getString(CAPTION))
            .setPositiveButton(android.R.string.ok, null).create()

    companion object {
        private const val CAPTION = "caption"

        // The caption travels in the arguments rather than a field, so onCreateDialog can read it
        // again when the system recreates the dialog.
        fun newInstance(caption: String) = CaptionDialogFragment().apply { arguments = bundleOf(CAPTION to caption) }
    }
}
