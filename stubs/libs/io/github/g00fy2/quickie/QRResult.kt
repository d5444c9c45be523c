// Stands in for io.github.g00fy2.quickie.QRResult: the result of a QR scan.
package io.github.g00fy2.quickie

import io.github.g00fy2.quickie.content.QRContent

sealed class QRResult {
    class QRSuccess(val content: QRContent) : QRResult()

    object QRUserCanceled : QRResult()
}
