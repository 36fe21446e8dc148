package valrara.cms.base.networks.callbacks;

import java.util.List;

public interface GenericListCallback {
    /** Gets the list that was asked for, and the error when it could not be had. */
    <T> void handleListResponse(List<T> data, String error);
}
