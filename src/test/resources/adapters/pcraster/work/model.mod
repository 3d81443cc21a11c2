# test model: rain series and precipitation maps in, discharge out
# run from $bday-$bmonth-$byear to $eday-$emonth-$eyear, forecast $timezeroday-$timezeromonth-$timezeroyear
binding
 rain = $path\..\input\rain.tss;
 precip = $path\..\input\pr;
timer
 1 $endtime 1;
dynamic
 p = timeinput(precip);
 report q.tss = timeinputscalar(rain, 1) * 0.5 + maptotal(p);
