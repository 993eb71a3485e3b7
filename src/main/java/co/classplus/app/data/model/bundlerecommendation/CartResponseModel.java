/*
 * Adds a DataCart payload under data to the base response's message.
 */
package co.classplus.app.data.model.bundlerecommendation;

import co.classplus.app.data.model.base.BaseResponseModel;

public class CartResponseModel extends BaseResponseModel {

    private DataCart data;

    public DataCart getData() {
        return data;
    }
}
