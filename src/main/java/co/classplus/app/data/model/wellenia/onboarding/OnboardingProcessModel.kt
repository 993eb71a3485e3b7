/*
 * A CardResponseModel subtype declaring nothing beyond data and newPosition.
 */
package co.classplus.app.data.model.wellenia.onboarding

import co.classplus.app.data.model.wellenia.CardResponseModel

class OnboardingProcessModel : CardResponseModel()
