/*
 * Shows a dialog titled with one column and worded with another, both taken from the first row of
 * a content provider query. show() stores the uri, both column names and the selection in the
 * fragment's arguments, and onCreateDialog reads them back from there, so a recreated dialog can
 * run the query again.
 */
package dialog

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/** An entity's name and full description, read from its cache row. */
class DescriptionDialog : DialogFragment() {
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // Both column names are always set by show(); without them these lines throw.
        val nameColumn = args.getString(ARG_NAME_COLUMN)!!
        val descriptionColumn = args.getString(ARG_DESCRIPTION_COLUMN)!!
        // The name is projected first and the description second, so they are columns 0 and 1. A
        // null cursor or no row leaves row null and the dialog opens blank, and use closes the
        // cursor.
        val row = requireContext().contentResolver.query(
            args.getParcelable(ARG_URI)!!, arrayOf(nameColumn, descriptionColumn), args.getString(ARG_SELECTION), args.getStringArray(ARG_SELECTION_ARGS), null
        )?.use { if (it.moveToFirst()) it.getString(0) to it.getString(1) else null }
        return AlertDialog.Builder(requireContext()).setTitle(row?.first).setMessage(row?.second).setPositiveButton(android.R.string.ok, null).create()
    }

    companion object {
        private const val ARG_URI = "arg:uri"
        private const val ARG_NAME_COLUMN = "arg:name_column"
        private const val ARG_DESCRIPTION_COLUMN = "arg:description_column"
        private const val ARG_SELECTION = "arg:selection"
        private const val ARG_SELECTION_ARGS = "arg:selection_args"

        @JvmStatic
        fun show(fragmentManager: FragmentManager, uri: Uri, nameColumn: String, descriptionColumn: String, selection: String, selectionArgs: Array<String>) =
            DescriptionDialog().apply {
                arguments = bundleOf(
                    ARG_URI to uri, ARG_NAME_COLUMN to nameColumn, ARG_DESCRIPTION_COLUMN to descriptionColumn, ARG_SELECTION to selection, ARG_SELECTION_ARGS to selectionArgs
                )
            }.show(fragmentManager, "DescriptionDialog")
    }
}
