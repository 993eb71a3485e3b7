/*
 * Adds under data whether to show a message, together with that message's text.
 */
package co.classplus.app.data.model.videostore.overview;

import com.google.gson.annotations.SerializedName;

import co.classplus.app.data.model.base.BaseResponseModel;

public class SubscribeCartResponseModel extends BaseResponseModel {

    /**
     * The JSON key data maps onto subscribeCartDataModel.
     */
    @SerializedName("data")
    private SubscribeCartDataModel subscribeCartDataModel;

    public SubscribeCartDataModel getSubscribeCartDataModel() {
        return subscribeCartDataModel;
    }

    public static class SubscribeCartDataModel {

        private Boolean showMessage;
        private String messageText;

        /**
         * A boxed Boolean, so callers must handle null as well as true and false.
         */
        public Boolean getShowMessage() {
            return showMessage;
        }

        public String getMessageText() {
            return messageText;
        }
    }
}
