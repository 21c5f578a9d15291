/*
 * Package-private intermediate base that adds nothing to AbstractPmsDialog.
 */
package com.galdetix.permissionsdk.ui.dialog;

abstract class PmsDialogBase extends AbstractPmsDialog {
}
