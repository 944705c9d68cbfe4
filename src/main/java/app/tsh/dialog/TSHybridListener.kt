/*
 * Re-exports the support library's hybrid listener under this package's name.
 */
package app.tsh.dialog

/**
 * Callers in this package use the short name, and it stays the same type as the library's.
 */
typealias TSHybridListener = tsh.support.util.listener.TSHybridListener
