package app.core

import app.reports.ReportController

/** The crash-reporting core: it holds the controller of the cached reports. */
class ReportRegistry(val controller: ReportController)
