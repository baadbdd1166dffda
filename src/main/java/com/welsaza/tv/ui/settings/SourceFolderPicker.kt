/*
 * A stateless folder browser. Every value shown comes in as a parameter and every action goes out
 * through a callback, and rows are identified only by their position in folders, so the caller
 * must resolve indices against the same list it passed in. Each row pairs a checkbox icon, which
 * toggles selection, with a label that opens the folder, and the icon shows one of three states
 * derived from isSelected and hasSelectedDescendant. PickerLabel and SourceFormField are small
 * shared pieces: a focus-aware clickable label, and a single-line field that can mask its input as
 * a password.
 */
package com.welsaza.tv.ui.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.material.icons.filled.IndeterminateCheckBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import com.welsaza.tv.ui.components.ButtonPrimary
import com.welsaza.tv.ui.components.ButtonSecondary
import com.welsaza.tv.ui.components.primaryClickable

/** One row of a source's folder browser. */
internal data class FolderRow(val name: String, val isSelected: Boolean, val hasSelectedDescendant: Boolean)

/**
 * The folder browser the SMB, WebDAV and local-storage connect screens share (F4): the folders of
 * the current path, each selectable (box) and openable (name), the whole source selectable, save.
 */
@Composable
internal fun SourceFolderPicker(
    title: String,
    currentPath: String,
    folders: List<FolderRow>,
    isAtRoot: Boolean,
    isRootSelected: Boolean,
    selectedCount: Int,
    isLoading: Boolean,
    onToggle: (Int) -> Unit,
    onOpen: (Int) -> Unit,
    onToggleRoot: () -> Unit,
    onUp: () -> Unit,
    onSelectAll: () -> Unit,
    onUnselectAll: () -> Unit,
    onSave: () -> Unit,
) {
    Column(Modifier.fillMaxSize().background(Color.Black).padding(32.dp)) {
        Text(title, color = Color.White, style = MaterialTheme.typography.headlineMedium)
        Text(currentPath, color = Color.LightGray, style = MaterialTheme.typography.bodyMedium)
        Spacer(Modifier.height(16.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // Up is hidden at the root, so onUp can only be triggered when isAtRoot is false.
            if (!isAtRoot) ButtonSecondary(onClick = onUp, text = "Up")
            // One callback serves both directions; only the label reads isRootSelected.
            ButtonSecondary(onClick = onToggleRoot, text = if (isRootSelected) "Unselect whole source" else "Select whole source")
            ButtonSecondary(onClick = onSelectAll, text = "Select all")
            ButtonSecondary(onClick = onUnselectAll, text = "Unselect all")
            // selectedCount is taken as given rather than counted from folders, which hold only
            // the current path's rows.
            ButtonPrimary(onClick = onSave, text = "Save ($selectedCount selected)")
        }
        Spacer(Modifier.height(16.dp))
        // Loading and empty are exclusive: while loading, "No folders here" is suppressed even if
        // folders is empty. The list below still renders whatever rows were passed.
        if (isLoading) Text("Loading…", color = Color.LightGray)
        if (!isLoading && folders.isEmpty()) Text("No folders here", color = Color.LightGray)
        LazyColumn(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Rows have no key and are addressed by position, so onToggle and onOpen receive the
            // index into folders, not the folder name.
            items(folders.size) { index ->
                val folder = folders[index]
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    var boxFocused by remember { mutableStateOf(false) }
                    // The focus flag belongs to the icon only, because the icon and the label are
                    // separate focus targets within the row.
                    Icon(
                        when {
                            // Full selection wins over a partial one. A folder that is selected
                            // and also has selected children shows the full check. The
                            // indeterminate box appears only for an unselected folder with a
                            // selected descendant.
                            folder.isSelected -> Icons.Default.CheckBox
                            folder.hasSelectedDescendant -> Icons.Default.IndeterminateCheckBox
                            else -> Icons.Default.CheckBoxOutlineBlank
                        },
                        contentDescription = "Select ${folder.name}",
                        // Black over the white fill primaryClickable shows while focused.
                        tint = if (boxFocused) Color.Black else Color.White,
                        modifier = Modifier.onFocusChanged { boxFocused = it.isFocused }
                            .primaryClickable(RoundedCornerShape(4.dp)) { onToggle(index) }.padding(8.dp),
                    )
                    // weight(1f) gives the label all the remaining width, so the rest of the row
                    // is the open target.
                    PickerLabel(folder.name, Modifier.weight(1f)) { onOpen(index) }
                }
            }
        }
    }
}

/** A clickable label: white, black over the white fill primaryClickable shows while focused. */
@Composable
internal fun PickerLabel(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // The focus flag is kept per label so the text turns black on primaryClickable's white fill
    // and back to white when focus leaves.
    var focused by remember { mutableStateOf(false) }
    Text(
        text,
        color = if (focused) Color.Black else Color.White,
        modifier = modifier.onFocusChanged { focused = it.isFocused }.primaryClickable(RoundedCornerShape(8.dp), onClick = onClick).padding(12.dp),
    )
}

/** A labelled text field of the connect forms. */
@Composable
internal fun SourceFormField(label: String, value: String, onValueChange: (String) -> Unit, isPassword: Boolean = false) {
    // With isPassword, the field both hides the characters and asks for a password keyboard.
    // singleLine keeps it to one line in the form.
    OutlinedTextField(
        value = value,
        onValueChange = onValueChange,
        label = { Text(label) },
        singleLine = true,
        visualTransformation = if (isPassword) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = if (isPassword) KeyboardOptions(keyboardType = KeyboardType.Password) else KeyboardOptions.Default,
        modifier = Modifier.fillMaxWidth(),
    )
}
