package app.model

/**
 * One answer bar of a survey question in the results: its label, the count text, the share in
 * percent and the bar colour.
 */
class SurveyChartItem(
    val name: String?,
    val valueText: String?,
    val progress: Int,
    val color: String
)
