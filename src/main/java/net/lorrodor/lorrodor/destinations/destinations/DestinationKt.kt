package net.lorrodor.lorrodor.destinations.destinations
