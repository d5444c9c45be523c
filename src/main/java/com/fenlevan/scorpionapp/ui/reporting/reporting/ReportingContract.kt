/*
 * Declares empty presenter and view interfaces for the reporting screen.
 */
package com.fenlevan.scorpionapp.ui.reporting.reporting

interface ReportingContract {

    interface Presenter

    interface View
}
