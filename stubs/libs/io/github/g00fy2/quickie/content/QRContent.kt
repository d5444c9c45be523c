// Stands in for io.github.g00fy2.quickie.content.QRContent: the decoded text of a QR code.
package io.github.g00fy2.quickie.content

open class QRContent(val rawValue: String)
