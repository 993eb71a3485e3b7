package app.utils

import app.data.DataManager

object SafetyNetHelper {

    /**
     * Keeps the SafetyNet keys in the saved settings, where later starts find them.
     */
    fun saveSafetyNet(dataManager: DataManager, apiKey: String, nonce: String) {
        // Both values are overwritten together, so the saved key and nonce always come from the
        // same answer.
        dataManager.safetyNetApiKey = apiKey
        dataManager.safetyNetNonce = nonce
    }
}
