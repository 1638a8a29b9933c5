package com.selnonia.generic.myaccountlibrary.restpojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.selnonia.generic.myaccountlibrary.MyAccountServiceException;

import java.util.List;

/**
 * Retention matrix: what may be done with a plan now.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ResponseRetentionMatrix {

    @JsonProperty("status")
    private ResponseStatus status;

    @JsonProperty("response")
    private RetentionMatrix response;

    public ResponseStatus getCommon() {
        return status;
    }

    public void setCommon(ResponseStatus status) {
        this.status = status;
    }

    public RetentionMatrix getResponse() {
        return response;
    }

    public void setResponse(RetentionMatrix response) {
        this.response = response;
    }

    /**
     * Throws when a field the screens show is missing.
     */
    public void validateRetentionMatrix() throws MyAccountServiceException {
        boolean success = true;
        if (response == null) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
        if (response.getPlanActions() == null) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
        if (response.getPlanActions().getPlanActionAction() == null) {
            success = false;
        }
        if (response.getPlanActions().getPlanActionPinCard() == null) {
            success = false;
        }
        if (!success) {
            throw new MyAccountServiceException("My Account Exception: SERVER RESPONSE FAILED VALIDATION");
        }
    }

    /**
     * Actions offered for a plan.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class RetentionMatrix {
        private PlanActionList planActions;

        public PlanActionList getPlanActions() {
            return planActions;
        }

        public void setPlanActions(PlanActionList planActions) {
            this.planActions = planActions;
        }

    }

    /**
     * What the user may do with the plan in this context.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PlanActionList {
        private List<String> planActionAction;
        private int planActionPlanID;
        private String planActionPinCard;
        private String planActionWarning;
        private String planDisplayWarning;

        public List<String> getPlanActionAction() {
            return planActionAction;
        }

        public void setPlanActionAction(List<String> planActionAction) {
            this.planActionAction = planActionAction;
        }

        public int getPlanActionPlanID() {
            return planActionPlanID;
        }

        public void setPlanActionPlanID(int planActionPlanID) {
            this.planActionPlanID = planActionPlanID;
        }

        public String getPlanActionPinCard() {
            return planActionPinCard;
        }

        public void setPlanActionPinCard(String planActionPinCard) {
            this.planActionPinCard = planActionPinCard;
        }

        public String getPlanActionWarning() {
            return planActionWarning;
        }

        public void setPlanActionWarning(String planActionWarning) {
            this.planActionWarning = planActionWarning;
        }

        public String getPlanDisplayWarning() {
            return planDisplayWarning;
        }

        public void setPlanDisplayWarning(String planDisplayWarning) {
            this.planDisplayWarning = planDisplayWarning;
        }

        public static final String RETENTION_ACTION_ADD_NOW = "ADD_NOW";
        public static final String RETENTION_ACTION_ADD_TO_RESERVE = "ADD_TO_RESERVE";
        public static final String RETENTION_ACTION_APPLY_NOW = "APPLY_NOW";
        public static final String RETENTION_ACTION_ENROLL_NOW = "ENROLL_NOW";
        public static final String RETENTION_ACTION_ENROLL_ON_DUE_DATE = "ENROLL_ON_DUE_DATE";

    }

}
