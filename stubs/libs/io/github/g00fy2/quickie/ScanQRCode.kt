// Stands in for io.github.g00fy2.quickie.ScanQRCode (QR scanning through the camera): no camera here, so no scan comes back.
package io.github.g00fy2.quickie

import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract

class ScanQRCode : ActivityResultContract<Nothing?, QRResult>() {

    override fun createIntent(context: Context, input: Nothing?): Intent = Intent()

    override fun getSynchronousResult(context: Context, input: Nothing?): SynchronousResult<QRResult> =
        SynchronousResult(QRResult.QRUserCanceled)

    override fun parseResult(resultCode: Int, intent: Intent?): QRResult = QRResult.QRUserCanceled
}
