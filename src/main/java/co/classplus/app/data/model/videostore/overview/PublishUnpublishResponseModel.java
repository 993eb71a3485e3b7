/*
 * Adds a publish or unpublish result under data; its only field tells whether to open a modal.
 */
package co.classplus.app.data.model.videostore.overview;

import com.google.gson.annotations.SerializedName;

import co.classplus.app.data.model.base.BaseResponseModel;

public class PublishUnpublishResponseModel extends BaseResponseModel {

    /**
     * The JSON key data maps onto publishUnpublishModel.
     */
    @SerializedName("data")
    private PublishUnpublishModel publishUnpublishModel;

    public PublishUnpublishModel getPublishUnpublishModel() {
        return publishUnpublishModel;
    }

    public static class PublishUnpublishModel {

        /**
         * Maps the JSON key isOpenModal onto openModal; a primitive boolean, so a missing key
         * leaves it false.
         */
        @SerializedName("isOpenModal")
        private boolean openModal;

        public boolean isOpenModal() {
            return openModal;
        }
    }
}
