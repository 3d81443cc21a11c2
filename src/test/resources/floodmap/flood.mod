output = $6;
