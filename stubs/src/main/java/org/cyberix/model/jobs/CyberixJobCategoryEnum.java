// Stand-in of the Cyberix platform: the platform's job categories.
package org.cyberix.model.jobs;

public enum CyberixJobCategoryEnum implements JobCategoryEnum {
    MEDIATION
}
