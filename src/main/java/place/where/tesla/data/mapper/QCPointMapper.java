/*
 * Copies a QC point response field by field into a new local QCPoint, mapping xPos and yPos to the
 * coordinates and converting the nested check-item responses through CheckItemMapper. The list
 * overload maps each response in order, and StepMapper uses it to fill each step's QC points.
 */
package place.where.tesla.data.mapper;

import java.util.ArrayList;
import java.util.List;

import place.where.tesla.data.source.local.model.QCPoint;
import place.where.tesla.data.source.remote.model.BuildResponse.QCPointResponse;

public class QCPointMapper {

    QCPointMapper(){

    }

    public static QCPoint transform(QCPointResponse response) {
        QCPoint point = new QCPoint();
        point.setId(response.getId());
        point.setStepId(response.getStepId());
        point.setUserId(response.getUserId());
        point.setTitle(response.getTitle());
        point.setSubTitle(response.getSubTitle());
        point.setDescription(response.getDescription());
        point.setCoordinateX(response.getxPos());
        point.setCoordinateY(response.getyPos());
        point.setCreatedTime(response.getCreatedTime());
        point.setUpdatedTime(response.getUpdatedTime());
        // The response's check-item list must be non-null, since CheckItemMapper iterates it; an
        // empty list gives the point an empty check-item list.
        point.setCheckitem(CheckItemMapper.transform(response.getCheckItemResponses()));
        point.setOrder(response.getOrder());
        point.setPassMinRange(response.getPassMinRange());
        point.setPassMaxRange(response.getPassMaxRange());
        point.setMeasurement(response.getMeasurement());
        point.setUnit(response.getUnit());

        return point;
    }

    /**
     * Output order matches input order, and a null list throws from the for-each loop.
     */
    public static List<QCPoint> transform(List<QCPointResponse> qcPointResponses) {
        List<QCPoint> qcPoints = new ArrayList<>();
        for (QCPointResponse response : qcPointResponses) {
            qcPoints.add(transform(response));
        }
        return qcPoints;
    }
}
