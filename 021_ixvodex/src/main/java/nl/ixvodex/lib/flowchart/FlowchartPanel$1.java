package nl.ixvodex.lib.flowchart;
