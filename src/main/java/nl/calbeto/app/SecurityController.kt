package nl.calbeto.app

/**
 * Centrale plek om security-features in/uit te zetten.
 */
object SecurityController {

    /**
     * Zet debug-logging aan of uit.
     */
    const val debugLogs: Boolean = false

    /**
     * Zet root-detectie aan of uit.
     */
    const val rootDetection: Boolean = true

    /**
     * Zet detectie van Android debug-indicatoren aan of uit.
     */
    const val debugDetection: Boolean = true
}
