/*
 * Converts check items between the remote build-response form and the local model, and writes
 * local items out as a JSON array string. Converting a response to the model copies the id, QC
 * point id, user, title, description and timestamps. Converting the other way, like arrayToJson,
 * carries only id and state. The list versions keep input order, and QCPointMapper calls them once
 * per QC point.
 */
package place.where.tesla.data.mapper;

import java.util.ArrayList;
import java.util.List;

import place.where.tesla.data.source.local.model.CheckItem;
import place.where.tesla.data.source.remote.model.BuildResponse.CheckItemResponse;

public class CheckItemMapper {

    CheckItemMapper(){

    }

    public static CheckItem transform(CheckItemResponse response) {
        return new CheckItem(response.getId(), response.getQcPointId(), response.getUserId(), response.getTitle(),
                response.getDescription(), response.getCreatedTime(), response.getUpdatedTime());
    }

    /**
     * Walks the list in order. A null list throws NullPointerException from the for-each loop, and
     * an empty list yields an empty ArrayList.
     */
    public static List<CheckItem> transform(List<CheckItemResponse> checkItemResponses) {
        List<CheckItem> checkItems = new ArrayList<>();
        for (CheckItemResponse response : checkItemResponses) {
            checkItems.add(transform(response));
        }
        return checkItems;
    }

    /**
     * Only state and id are copied; every other field of the new response stays at whatever its
     * no-argument constructor sets.
     */
    public static CheckItemResponse transform(CheckItem checkItem) {
        CheckItemResponse checkItemResponse = new CheckItemResponse();
        checkItemResponse.setState(checkItem.getState());
        checkItemResponse.setId(checkItem.getId());
        return checkItemResponse;
    }

    /**
     * This cannot be another transform overload, because List<CheckItem> and
     * List<CheckItemResponse> erase to the same List parameter, so a second transform(List) would
     * not compile.
     */
    public static List<CheckItemResponse> transformCheckItemList(List<CheckItem> checkItems) {
        List<CheckItemResponse> checkItemResponses = new ArrayList<>();
        for (CheckItem checkItem : checkItems) {
            checkItemResponses.add(transform(checkItem));
        }
        return checkItemResponses;
    }

    /**
     * Builds the JSON by hand, appending id and state through StringBuilder's string conversion
     * without quotes. Numeric ids 5 and 7 with states 1 and 0 give
     * [{"id":5,"state":1},{"id":7,"state":0}], and an empty list gives [].
     */
    public static String arrayToJson(final List<CheckItem> checkItems) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");

        for (CheckItem item : checkItems) {
            builder.append("{");
            builder.append("\"id\":");
            builder.append(item.getId());
            builder.append(",");
            builder.append("\"state\":");
            builder.append(item.getState());
            builder.append("}");
            builder.append(",");
        }
        // Drop the trailing comma
        if (!checkItems.isEmpty()) {
            // This runs only when at least one item was written; otherwise the last character is
            // the opening bracket.
            builder.deleteCharAt(builder.length() - 1);
        }
        builder.append("]");
        return builder.toString();
    }




}
