GLG-TEXT 1
# Subscription real-time chart: one RTChart widget with its toolbar.
obj "$Widget" 13 {
  res obj Screen 0 {
    res d CoordSystem 0
  }
  res g Point1 0 0 0
  res g Point2 800 480 0
  res g FillColor 1 1 1
  elem obj RTChart 9 {
    res d IsWidget 1
    res s WidgetType "RTChartToolbar" {
      res obj TagObject 36 {
        res s TagName "persistence"
        res s TagSource ""
      }
    }
    elem obj Toolbar 9 {
      res g Point1 10 10 0
      res g Point2 790 40 0
      elem obj ScrollBack2 9 {
        res s InputFormat "Button"
        res g Point1 12 12 0
        res g Point2 72 38 0
      }
      elem obj ScrollBack 9 {
        res s InputFormat "Button"
        res g Point1 76 12 0
        res g Point2 136 38 0
      }
      elem obj ScrollForward 9 {
        res s InputFormat "Button"
        res g Point1 140 12 0
        res g Point2 200 38 0
      }
      elem obj ScrollForward2 9 {
        res s InputFormat "Button"
        res g Point1 204 12 0
        res g Point2 264 38 0
      }
      elem obj ScrollToRecent 9 {
        res s InputFormat "Button"
        res g Point1 268 12 0
        res g Point2 328 38 0
      }
      elem obj ZoomIn 9 {
        res s InputFormat "Button"
        res g Point1 332 12 0
        res g Point2 392 38 0
      }
      elem obj ZoomOut 9 {
        res s InputFormat "Button"
        res g Point1 396 12 0
        res g Point2 456 38 0
      }
      elem obj ZoomTo 9 {
        res s InputFormat "Button"
        res g BodyColor 0.8 0.8 0.8
        res g Point1 460 12 0
        res g Point2 520 38 0
      }
      elem obj ZoomReset 9 {
        res s InputFormat "Button"
        res d DisableInput 1
        res g Point1 524 12 0
        res g Point2 584 38 0
      }
      elem obj SeekRange 9 {
        res s InputFormat "Button"
        res g Point1 588 12 0
        res g Point2 648 38 0
      }
      elem obj ToggleAutoScroll 9 {
        res s InputFormat "Button"
        res d OnState 1
        res g Point1 652 12 0
        res g Point2 712 38 0
      }
      elem obj ClearData 9 {
        res s InputFormat "Button"
        res g Point1 716 12 0
        res g Point2 776 38 0
      }
    }
    elem obj ChartViewport 13 {
      res g Point1 10 44 0
      res g Point2 790 470 0
      res g FillColor 0.95 0.95 0.95
      res d ZoomToMode 0
      elem obj Chart 38 {
        res g Point1 60 50 0
        res g Point2 780 440 0
        res d AutoScale 3
        res d AutoScroll 1
        res d BufferSize 5000
        res d BufferXSpan 60
        res d NumPlots 0
        res d NumYAxes 1
        res d CommonRange 1
        res d DrawGrid 1
        res d DrawCrossHair 0
        res s TooltipFormat "<default>"
        res obj Background 0 {
          res g EdgeColor 0 0 0
          res g FillColor 1 1 1
        }
        res obj Grid 0 {
          res g EdgeColor 0.8 0.8 0.8
          res d LineWidth 1
        }
        res obj XAxis 41 {
          res d Span 60
          res d EndValue 0
          res d MajorInterval 10
          res d MinorInterval 2
          res s TimeFormat "%X"
          res s MilliSecFormat ""
          res s TooltipFormat "<default>"
        }
        res obj YAxisGroup 9 {
          res d OffsetTop 10
          res d OffsetBottom 40
          res d OffsetLeft 60
          res d OffsetRight 10
          elem obj "YAxis#0" 41 {
            res d Low 0
            res d High 100
            res d AutoScaleDelta 1
            res s LabelFormat "%.2lf"
            res s AxisLabelString ""
            res d Visibility 1
          }
        }
        res obj Plots 10
        res obj "$PlotTemplate" 39 {
          res s Annotation ""
          res d ValueEntryPoint 0 {
            res obj TagObject 36 {
              res s TagName "Publication"
              res s TagSource ""
            }
          }
          res d TimeEntryPoint 0 {
            res obj TagObject 36 {
              res s TagName ""
              res s TagSource ""
            }
          }
          res d Enabled 1
          res d PlotType 0
          res d IncludeZero 0
          res d FillType 1
          res g EdgeColor 0 0 1
          res d LineWidth 1
          res d FilterType 1
          res d FilterPrecision 2
          res d AutoScaleHigh 0
          res d AutoScaleLow 0
          res d AutoScaleDelta 1
        }
      }
    }
  }
}
