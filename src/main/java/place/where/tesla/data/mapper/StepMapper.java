/*
 * Converts a step response into a local Step through its constructor, then fills its QC points,
 * and through them their check items, by chaining into QCPointMapper. The list overload does this
 * for each step in order.
 */
package place.where.tesla.data.mapper;

import java.util.ArrayList;
import java.util.List;

import place.where.tesla.data.source.local.model.Step;
import place.where.tesla.data.source.remote.model.BuildResponse.StepResponse;

public class StepMapper {

    StepMapper(){

    }

    public static Step transform(StepResponse stepResponse) {
        Step step = new Step(stepResponse.getId(),stepResponse.getTitle(),stepResponse.getSubtitle(),
                stepResponse.getDescription(),stepResponse.getCreatedTime(), stepResponse.getUpdatedTime(),
                stepResponse.getBuildID(), stepResponse.getPicture(), stepResponse.getOrder(),
                stepResponse.getBadPicture());
        // Set after construction because the QC points are not constructor arguments; a null
        // QC-point list in the response throws inside QCPointMapper.
        step.setQcPointList(QCPointMapper.transform(stepResponse.getQcPointResponses()));
        return step;
    }

    public static List<Step> transform(List<StepResponse> responses) {
        List<Step> list = new ArrayList<>();
        for (StepResponse stepResponse : responses) {
            list.add(transform(stepResponse));
        }
        return list;
    }
}
