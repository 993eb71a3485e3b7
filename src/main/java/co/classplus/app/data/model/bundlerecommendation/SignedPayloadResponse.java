/*
 * Adds a SignedPayloadData under data to the message inherited from BaseResponseModel.
 */
package co.classplus.app.data.model.bundlerecommendation;

import co.classplus.app.data.model.base.BaseResponseModel;

public class SignedPayloadResponse extends BaseResponseModel {

    private SignedPayloadData data;

    public SignedPayloadData getData() {
        return data;
    }
}
